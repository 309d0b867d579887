// Stand-in for Adjust's AdjustAttribution (attribution data); the stand-in never reports one.
package com.adjust.sdk;

public class AdjustAttribution {
}
