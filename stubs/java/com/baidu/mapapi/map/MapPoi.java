package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MapPoi (a labelled place of the base map). The stand-in map draws
 * no base map, so none is ever handed to OnMapClickListener.onMapPoiClick.
 */
public class MapPoi {
}
