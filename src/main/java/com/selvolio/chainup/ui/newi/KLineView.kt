package com.selvolio.chainup.ui.newi

//初始化 K线数量
const val INIT_COUNT: Float = 40f
//最大 K线数量
const val MAX_CONT: Float = 300f
//最小 K线数量
const val MIN_CONT: Float = 5f
