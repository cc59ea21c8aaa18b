package xsc.cn.fishmsg;

public final class R {
    private R(){}
}
