// Stand-in for the Readium toolkit's ContentProtection (org.readium.r2.shared.publication): a type only,
// the app registers none.
package org.readium.r2.shared.publication

interface ContentProtection
