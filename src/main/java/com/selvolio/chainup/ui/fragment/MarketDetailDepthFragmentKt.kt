/*
 * Sets the class name for this file's top-level declarations.
 */
@file:JvmName("MarketDetailDepthFragmentKt")

package com.selvolio.chainup.ui.fragment

private const val ARG_PARAM1 = "param1"
