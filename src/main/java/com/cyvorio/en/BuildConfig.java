package com.cyvorio.en;

public final class BuildConfig {
}
