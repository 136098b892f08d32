package com.selvolio.chainup.otc.fragment

/**
 * Argument keys for newInstance-style fragment arguments.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
