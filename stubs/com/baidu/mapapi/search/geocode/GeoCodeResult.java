/*
 * Stand-in for Baidu's map SDK (a device and renderer SDK that no registry serves): the answer to
 * an address search, which the app never makes.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
