/*
 * Empty package-private interface, the type SessionConfig returns as remote service.
 */
package api.service;

interface Marker {
}
