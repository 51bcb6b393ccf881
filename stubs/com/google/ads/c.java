//Stand-in for the ad SDK's ad request (com.google.ads.c): it carries nothing.
package com.google.ads;

public class c {
}
