/*
 * Value holder that pairs a line index with a float length, both set at construction and
 * changeable through setters.
 */
package com.calsalin.instaquote.objects;

public class Line {

    public Line(int lineNo, float lineLength)
    {
        this.lineNo = lineNo;
        this.lineLength = lineLength;
    }
    private int lineNo;

    private float lineLength;

    public int getLineNo() {
        return lineNo;
    }

    public void setLineNo(int lineNo) {
        this.lineNo = lineNo;
    }

    public float getLineLength() {
        return lineLength;
    }

    public void setLineLength(float lineLength) {
        this.lineLength = lineLength;
    }
}
