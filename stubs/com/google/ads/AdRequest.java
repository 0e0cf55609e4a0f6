/*
 * Stand-in for the legacy AdMob AdRequest: an empty request that AdView.loadAd takes.
 */
package com.google.ads;

/**
 * Has no members, unlike the legacy AdMob AdRequest, which carries targeting settings.
 */
public class AdRequest {
}
