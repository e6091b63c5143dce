/*
 * Declares an empty public class with no members.
 */
package com.beldelix.cnbc.util;

public class ServerCommunication {
}
