package com.jaldetec.happydiary_free;

public final class ResourceIdRoot
{
}
