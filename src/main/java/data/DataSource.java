package data;

/** Where a recycler presenter's items come from. The presenter's builder takes none yet. */
public interface DataSource {
}
