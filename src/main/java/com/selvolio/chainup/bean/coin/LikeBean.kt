package com.selvolio.chainup.bean.coin

/**
 * The favourites that LikeEntity stores.
 */
class LikeBean
