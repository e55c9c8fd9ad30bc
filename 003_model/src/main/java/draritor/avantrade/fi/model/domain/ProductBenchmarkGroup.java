/*
 * Groups ProductBenchmark entries under one benchmark name and group id, and exposes the id
 * through Traversable.getId. The list is stored and returned by reference, and toString prints
 * every member.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class ProductBenchmarkGroup implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;

	private List<ProductBenchmark> productBenchmarks;
	private String benchmarkName;
	private UUID productBenchmarkGroupId;
	
	public List<ProductBenchmark> getProductBenchmarks() {
		return productBenchmarks;
	}
	/**
	 * Stores the caller's list itself, so later additions to it show up here.
	 */
	public void setProductBenchmarks(List<ProductBenchmark> productBenchmarks) {
		this.productBenchmarks = productBenchmarks;
	}
	public String getBenchmarkName() {
		return benchmarkName;
	}
	public void setBenchmarkName(String benchmarkName) {
		this.benchmarkName = benchmarkName;
	}
	
	public UUID getProductBenchmarkGroupId() {
		return productBenchmarkGroupId;
	}
	public void setProductBenchmarkGroupId(UUID productBenchmarkGroupId) {
		this.productBenchmarkGroupId = productBenchmarkGroupId;
	}
	
	/**
	 * Returns the group id, not any member's productId. It is null until
	 * setProductBenchmarkGroupId runs.
	 */
	@Override
	public Object getId() {
		return productBenchmarkGroupId;
	}
	
	@Override
	public String toString() {
		return "ProductBenchmarkGroup [productBenchmarks="
				+ productBenchmarks + ", benchmarkName=" + benchmarkName
				+ ", productBenchmarkGroupId=" + productBenchmarkGroupId + "]";
	}
	
}
