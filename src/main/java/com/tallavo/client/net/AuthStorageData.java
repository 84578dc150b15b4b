/*
 * Contents of the auth file as Gson reads them, with logged-out defaults.
 */
package com.tallavo.client.net;

final class AuthStorageData {
    String apiBaseUrl = "https://203.0.113.10";
    String token = "";
    String username = "";
    String role = "USER";
}
