// Stand-in for Adjust's AdjustSessionFailure (session failure data); the stand-in never reports one.
package com.adjust.sdk;

public class AdjustSessionFailure {
}
