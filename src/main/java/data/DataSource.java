package data;

/** Where a recycler presenter's items come from. */
public interface DataSource {
}
