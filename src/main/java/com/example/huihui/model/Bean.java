package com.example.huihui.model;

/**
 * 列表项数据，SkuAdapter 的点击回调把被点的一项交给 TotalSeedFragment。
 */
public class Bean {
}
