package com.selvolio.chainup

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selvolio.chainup.manager.ContractPublicInfoManager
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.stub.server.ExchangeServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ServiceController
import java.io.File
import java.io.FileOutputStream

/**
 * The program's start (not a test; surefire runs it only when named):
 * mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 * It starts the exchange stand-in, then under Robolectric the Application of the manifest and the
 * manifest's launcher activity, runs the services it starts (as Android would), prints the text the
 * screen shows and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class StartProgram {

    @Test
    fun start() {
        startServerAndPublicInfo()
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}, server ${ExchangeServer.baseUrl}")

        val launcher = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
        ).first().activityInfo.name
        println("Launcher activity: $launcher")
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(launcher) as Class<Activity>).create()
        // the services its onCreate started are run (Robolectric only records them); the rate they
        // fetch is let in before the screen is started and shown, as the public info is above
        runStartedServices()
        waitFor { RateManager.getCurrencySign().isNotEmpty() }
        val activity = controller.start().postCreate(null).resume().visible().get()
        // let the stand-in's answers arrive and be shown
        val until = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }

        val decor = activity.window.decorView
        println("---- screen text ----")
        visibleText(decor).forEach { println(it) }
        println("---------------------")

        val width = decor.width.takeIf { it > 0 } ?: 360
        val height = decor.height.takeIf { it > 0 } ?: 640
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun visibleText(view: View): List<String> {
        if (!view.isShown) return emptyList()
        if (view is TextView) return listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        if (view is ViewGroup) return (0 until view.childCount).flatMap { visibleText(view.getChildAt(it)) }
        return emptyList()
    }

    companion object {
        /**
         * The stand-in, then the public info (markets, symbols) and the contract list as the app's
         * managers fetch them, so that the contracts are known when the main screen's socket opens.
         */
        fun startServerAndPublicInfo() {
            ExchangeServer.start()
            PublicInfoManager.getInstance()
            ContractPublicInfoManager.getContractList()
            waitFor {
                DataManager.getCoinMaps().isNotEmpty() && PublicInfoManager.getSortedMarkets().isNotEmpty() &&
                        ContractPublicInfoManager.contracts.isNotEmpty()
            }
        }

        /**
         * The host's part: Robolectric only records a started service, so each one the app has
         * started is created and given its start command, as Android would.
         */
        fun runStartedServices(): List<ServiceController<Service>> {
            val started = shadowOf(RuntimeEnvironment.getApplication())
            return generateSequence { started.nextStartedService }.toList().map { intent ->
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().startCommand(0, 1)
            }
        }

        private fun waitFor(condition: () -> Boolean) {
            val until = System.currentTimeMillis() + 10000
            while (!condition() && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
        }
    }
}
