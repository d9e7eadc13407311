// Stand-in for the ConvenientBanner library (not served): makes one page holder per banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<T extends Holder<?>> {
    T createHolder();
}
