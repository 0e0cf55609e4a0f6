package com.jaldetec.happydiary_free.paper;

/**
 * State of one drag.
 */
interface DragSession
{
}
