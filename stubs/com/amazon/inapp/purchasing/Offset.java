// Stand-in for Amazon's purchase updates offset (old v1 API).
package com.amazon.inapp.purchasing;

public enum Offset {
	BEGINNING
}
