package com.rensatec.sl.ar.android.sslpinning;

public final class R {
}
