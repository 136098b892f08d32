/*
 * Checks that the contract list fetched from the exchange stub reaches both contract info
 * managers, and that choosing a contract is seen by each. The fetch is asynchronous, so the test
 * polls with waitFor until the second manager holds as many contracts as the stub serves. Only
 * then does it read the keys, the chosen id, the symbols and the cut values.
 */
package com.selvolio.chainup.manager

import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContractPublicInfoManagerTest {

    @Before
    fun startServer() {
        ExchangeServer.start()
    }

    @Test
    fun contractsAreLoadedAndTheChosenOneIsKept() {
        ContractPublicInfoManager.getContractList()
        // Both managers are read after a single getContractList call, so the list loaded by one
        // must also appear in the other.
        assertTrue(waitFor { Contract2PublicInfoManager.getAllContracts().size == ExchangeServer.state.contracts.size })
        assertEquals(listOf("BTC", "ETH"), ContractPublicInfoManager.allContractList.keys.toList())

        val eth = ExchangeServer.state.contracts[1]
        Contract2PublicInfoManager.currentContractId(eth.id, true)
        assertEquals(eth.id, ContractPublicInfoManager.currentContractId())
        // Asking with the old symbol btc0929 yields the newly chosen ETH0929, whose lastSymbol
        // keeps btc0929.
        assertEquals("ETH0929", ContractPublicInfoManager.currentContract("btc0929")?.symbol)
        assertEquals("btc0929", ContractPublicInfoManager.currentContract()?.lastSymbol)
        // prices are cut, never rounded, to the contract's price precision (2 here)
        assertEquals("201.99", ContractPublicInfoManager.cutValueByPrecision("201.999"))
        // With an explicit precision of 4, 1.23459 becomes 1.2345 and not 1.2346.
        assertEquals("1.2345", Contract2PublicInfoManager.cutValueByPrecision("1.23459", 4))
    }
}
