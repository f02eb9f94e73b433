// Stand-in for the maker's common module (com.common.module, not served): ConsentResponse, the
// Gson model of the consent server's answer to a posted selection. The app reads nothing from it.
package com.common.module.model;

public class ConsentResponse {
}
