package com.obtezo.zuoyeshenqi.afanti.service;

/**
 * One line of the recognition test list "get50recognize.ids": "<id> <image path>".
 */
class TestItem {
    final String id;
    /** The image file to recognise. */
    final String zip;

    TestItem(TestCompressService service, String line) {
        String[] parts = line.trim().split("\\s+", 2);
        id = parts[0];
        zip = parts.length > 1 ? parts[1].trim() : "";
    }
}
