// Stand-in for Amazon's item data answer (old v1 API); the app reads nothing from it.
package com.amazon.inapp.purchasing;

public class ItemDataResponse {
}
