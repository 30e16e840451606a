// Stand-in for the sign-in SDK, which can't be had: the app id and the account environment.
package com.xzhd.center.android.pass_account_sdk_web_java.model;

public class Config {
    public final String appId;
    public final String env;

    private Config(Builder builder) {
        appId = builder.appId;
        env = builder.env;
    }

    public static class Builder {
        private final String appId;
        private String env;

        public Builder(String appId) {
            this.appId = appId;
        }

        public Builder setEnv(String env) {
            this.env = env;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
