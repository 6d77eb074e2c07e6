package com.vellalio.smafdz.newworld;

/**
 * Type of Airplane.path, a field that nothing reads or writes.
 */
public class FlightPath {
}
