// Stand-in for the ads SDK's request class (the ads SDK is not served here): it carries nothing.
package com.google.android.gms.ads;

/**
 * Built directly here, unlike the SDK's AdRequest, which is made with AdRequest.Builder.
 */
public final class AdRequest {
}
