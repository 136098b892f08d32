package com.selvolio.chainup.bean.coin;

/**
 * The favourites value that LikeEntity stores; nothing reads its members.
 */
public class LikeBean {
}
