// Stand-in for the Readium toolkit's LcpService (org.readium.r2.lcp): a type only, the app never creates one.
package org.readium.r2.lcp

interface LcpService
