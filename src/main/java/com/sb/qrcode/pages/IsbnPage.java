/*
 * Declares an empty final class with no members of its own.
 */
package com.sb.qrcode.pages;

public final class IsbnPage{
}
