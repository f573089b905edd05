package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Stroke: outline width (px) and colour of a circle. The stand-in map
 * draws nothing, so they are not kept.
 */
public class Stroke {

    public Stroke(int strokeWidth, int color) {
    }
}
