/*
 * Travel directions with Russian display labels from toString. CrossEditor cycles and loads only
 * the first four by ordinal (0 to 3), so NULL is never chosen there.
 */
package ru.ifmo.crossroads.common;

public enum Direction {
    BACK() {
        public String toString() {
            return "назад";
        }
    },
    LEFT() {
        public String toString() {
            return "налево";
        }
    },
    FORWARD() {
        public String toString() {
            return "прямо";
        }
    },
    RIGHT() {
        public String toString() {
            return "направо";
        }
    },
    NULL() {
        public String toString() {
            return "отсутствует";
        }
    }

}
