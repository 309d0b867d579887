// Stand-in for Adjust's AdjustSessionSuccess (session success data); the stand-in never reports one.
package com.adjust.sdk;

public class AdjustSessionSuccess {
}
