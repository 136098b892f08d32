package com.selvolio.chainup.new_version.fragment

/**
 * Argument keys for a fragment Bundle; neither key is read by any code in this file.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
