// Stand-in for the maker's common module (com.common.module, not served): AdsOfThisCategory, one
// ad of the ad server's answer. The app reads none of its fields, only stores the whole answer
// again with Gson, so an entry keeps every field it came with.
package com.common.module.model;

import java.util.LinkedHashMap;

public class AdsOfThisCategory extends LinkedHashMap<String, Object> {
}
