package com.amazon.i18nadapter;

public final class R
{
    private R()
    {

    }
}
