package com.selvolio.chainup.otc.fragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
/**
 * Argument keys for the transfer fragment's bundle; each must match the key used when reading that
 * argument back.
 */
private const val ARG_ISTRANSFER = "ISTRANSFER"
private const val ARG_ISTRANSFER_BIBAO = "ISTRANSFERFORBIBAO"
private const val ARG_TOTALBALANCE = "ARG_TOTALBALANCE"
private const val ARG_EXCHANGENORMAL = "ARG_EXCHANGENORMAL"
