// Stand-in for Xiaomi MiPush's command message (MiPushCommandMessage) under its obfuscated name c:
// a() = command, b() = arguments, c() = result code (0 = success).
package com.xiaomi.mipush.sdk;

import java.util.List;

public class c {

    private final String command;
    private final List<String> arguments;
    private final long resultCode;

    public c(String command, List<String> arguments, long resultCode) {
        this.command = command;
        this.arguments = arguments;
        this.resultCode = resultCode;
    }

    public String a() {
        return command;
    }

    public List<String> b() {
        return arguments;
    }

    public long c() {
        return resultCode;
    }
}
