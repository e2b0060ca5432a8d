// Stand-in for the Vista mod's ITvCassette: marks the items a television plays (its slot takes nothing else).
package net.mehvahdjukaar.vista.common.cassette;

public interface ITvCassette {
}
