/*
 * Groups public string constants: long uppercase SVR_NO_ strings plus SVR, and short lowercase
 * tags vsta through vstg; the class has no methods or state of its own.
 */
package com.taltatro.camerasdk.constant;

public class CameraSvrNo {
    public static final String SVR_NO_VSTD = "HZLXSXIALKHYEIEJHUASLMHWEESUEKAUIHPHSWAOSTEMENSQPDLRLNPAPEPGEPERIBLQLKHXELEHHULOEGIAEEHYEIEK";

    public static final String SVR_NO_VSTF = "HZLXEJIALKHYATPCHULNSVLMEELSHWIHPFIBAOHXIDICSQEHENEKPAARSTELERPDLNEPLKEILPHUHXHZEJEEEHEGEM";
    public static final String SVR_NO_VSTE = "EEGDFHBAKKIOGNJHEGHMFEEDGLNOHJMPHAFPBEDLADILKEKPDLBDDNPOHKKCIFKJBNNNKLCPPPNDBFDL";

    public static final String SVR_NO_VSTA = "EFGFFBBOKAIEGHJAEDHJFEEOHMNGDCNJCDFKAKHLEBJHKEKMCAFCDLLLHAOCJPPMBHMNOMCJKGJEBGGHJHIOMFBDNPKNFEGCEGCBGCALMFOHBCGMFK";
    /**
     * SVR below holds the same text as this constant, and as equal compile-time constants both
     * refer to one interned String.
     */
    public static final String SVR_NO_VSTB_VSTC = "ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL";

    public static final String SVR_NO_VSTG = "EEGDFHBOKCIGGFJPECHIFNEBGJNLHOMIHEFJBADPAGJELNKJDKANCBPJGHLAIALAADMDKPDGOENEBECCIK";

    public static final String SVR = "ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL";

    /**
     * Being compile-time constants, these values are inlined into callers, so a change here only
     * reaches code that is recompiled.
     */
    public static final String VSTA = "vsta";
    public static final String VSTB = "vstb";
    public static final String VSTC = "vstc";
    public static final String VSTD = "vstd";

    public static final String VSTE = "vste";
    public static final String VSTF = "vstf";
    public static final String VSTG = "vstg";
}
