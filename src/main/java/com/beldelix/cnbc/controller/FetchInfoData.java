/*
 * Declares an empty controller type with no fields or methods.
 */
package com.beldelix.cnbc.controller;

public class FetchInfoData {
}
