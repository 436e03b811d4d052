/*
 * Plain record of a date plus counters, all ints; the no-argument constructor leaves every field
 * at zero.
 */
package prj.iyinghun.platform.sdk.realname.entity;

/**
 * 描述: 实名认证本地计时记录 (按用户保存, month 从 1 开始)
 */
public class VerifyNameTimeEntity {

    public int year;
    public int month;
    public int day;
    public int totalMinute;
    public int v3_times;
    public int visitor_times;
    public int not_adult_num;

    public VerifyNameTimeEntity() {
    }
}
