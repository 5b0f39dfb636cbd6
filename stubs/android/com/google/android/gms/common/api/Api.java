// Stand-in for com.google.android.gms.common.api.Api (Google Play services): names an API a
// GoogleApiClient is built with, such as LocationServices.API.
package com.google.android.gms.common.api;

public final class Api {
}
