package com.calsalin.instaquote.imagecrop;

/**
 * An image of an IImageList.
 */
public interface IImage
{
}
