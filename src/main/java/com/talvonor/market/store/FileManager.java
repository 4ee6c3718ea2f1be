/*
 * Empty class with no fields or methods.
 */
package com.talvonor.market.store;

public class FileManager {
}
