// Stand-in for Adjust's AdjustEventSuccess (event success data); the stand-in never reports one.
package com.adjust.sdk;

public class AdjustEventSuccess {
}
