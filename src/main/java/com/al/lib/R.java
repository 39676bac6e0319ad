package com.al.lib;

public final class R {
}
