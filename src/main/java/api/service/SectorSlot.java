package api.service;

final class SectorSlot {
    final String name;
    final int index;
    final CodedException target;

    /**
     * The index defaults to 0 here.
     */
    SectorSlot(String name, CodedException target) {
        this.name = name;
        this.target = target;
        index = 0;
    }

    SectorSlot(String name, CodedException target, int index) {
        this.name = name;
        this.target = target;
        this.index = index;
    }
}
