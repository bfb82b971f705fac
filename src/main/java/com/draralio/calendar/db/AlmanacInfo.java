package com.draralio.calendar.db;

public class AlmanacInfo {
    public String date;
    /**
     * should and avoid are filled from the yi and ji columns.
     */
    public String should;    // 宜
    public String avoid;     // 忌
    public String chong;     // 冲煞
    public String sha;       // 方位
    public String taishen;   // 胎神占方
    public String wuxing;    // 今日五行
    public long xi;          // 喜神
    public long cai;         // 财神

    public int jixiong;
    
}
