// Stand-in for Adjust's AdjustEventFailure (event failure data); the stand-in never reports one.
package com.adjust.sdk;

public class AdjustEventFailure {
}
