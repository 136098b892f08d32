/*
 * Relays fingerprint authentication callbacks into a Handler as messages tagged with
 * FingerprintActivity's codes, so the handler's owner reacts on the handler's thread.
 */
package com.selvolio.chainup.ui.newi.revision

import android.os.Handler
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat

class AuthCallBack(var handler: Handler) : FingerprintManagerCompat.AuthenticationCallback() {
    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
        super.onAuthenticationSucceeded(result)
        // Success carries only its message code; the result object is not forwarded.
        handler.obtainMessage(FingerprintActivity.MSG_AUTH_SUCCESS).sendToTarget()
    }

    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
        super.onAuthenticationHelp(helpMsgId, helpString)
        // The help id goes in arg1 with arg2 set to 0, and the text is dropped, so the receiver
        // must work from the id alone, as with errors.
        handler.obtainMessage(FingerprintActivity.MSG_AUTH_HELP, helpMsgId, 0).sendToTarget()
    }

    override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
        handler.obtainMessage(FingerprintActivity.MSG_AUTH_FAILED).sendToTarget()
    }

    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
        super.onAuthenticationError(errMsgId, errString)
        handler.obtainMessage(FingerprintActivity.MSG_AUTH_ERROR, errMsgId, 0).sendToTarget()
    }
}
