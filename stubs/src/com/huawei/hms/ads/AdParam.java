// Stand-in for Huawei HMS ads: an ad request's parameters (the callers set none).
package com.huawei.hms.ads;

public class AdParam {
    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
