package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

/**
 * The model of a collection of companies
 * 
 */
public class CompanyList extends ProductList {

	public CompanyList() {

		super();
	}

	/**
	 * Add a company to the collection
	 */
	public void addCompany(Company company) {

		// Null is ignored, so nothing null enters the list through this method.
		if (company != null) {

			super.addProduct(company);
		}
	}

	/**
	 * Query if the products collection contains a product with a
	 * product identifier
	 * 
	 * @param companyIdentifier
	 *            The company identifier
	 * @return Returns the product if it is in the collection, null otherwise
	 */
	@CheckForNull
	public Company getCompanyFromCompanyIdentifier(String companyIdentifier) {

		Company result = null;

		Product product = this.getProductFromProductIdentifier(companyIdentifier);

		// A product with that identifier that is not a Company gives null, the same as no match.
		if (product != null && product instanceof Company) {

			result = (Company) product;
		}

		return result;
	}

	/**
	 * Returns the collections of companies contained in the collection
	 * 
	 * @return The companies collection
	 */
	@CheckForNull
	public Company[] getCompanies() {

		Company[] companies = null;

		if (productList != null) {

			// Every stored product must be a Company, or copyInto throws ArrayStoreException.
			companies = new Company[productList.size()];
			productList.copyInto(companies);
		}

		return companies;
	}

	/**
	 * Return the company stored at a zero-indexed position within the collection
	 * 
	 * @param position
	 *            The position of the desired company in the index
	 * @return Returns the company at [position]
	 */
	@CheckForNull
	public Company getCompanyAtPosition(int position) {

		Company result = null;

		if (position >= 0 && position <= productList.size()) {

			Product cardProduct = super.elementAt(position);

			// Non-Company products at this position give null.
			if (cardProduct instanceof Company) {

				result = (Company) cardProduct;
			}
		}

		return result;
	}

	/**
	 * Return the companies stored belong to the account holder
	 * 
	 */
	public CompanyList getOwnProducts() {
		// Builds a new list and leaves this list as it is.
		CompanyList products = new CompanyList();
		int size = this.getCount();
		for (int i = 0; i < size; i++) {
			Company product = this.getCompanyAtPosition(i);
			if (product != null && product.isOwn()) {
				products.addCompany(product);
			}
		}
		return products;
	}

	/**
	 * Adds the companies of another list to the current list if they aren't there already
	 * 
	 * @param anotherCompanyList
	 *            list whose companies are to be added
	 */
	public void addNonOwnProductsToProductListIfNecessary(CompanyList anotherCompanyList) {
		if (anotherCompanyList != null) {
			int anotherCompanySize = anotherCompanyList.getCount();
			for (int k = 0; k < anotherCompanySize; k++) {
				Company anotherCompany = anotherCompanyList.getCompanyAtPosition(k);
				if (anotherCompany != null) {
					String anotherCompanyId = anotherCompany.getProductId();
					Product innerProduct = this.getProductFromProductIdentifier(anotherCompanyId);
					// Adds only companies whose product id has no match here. Positions in the
					// other list without a Company are skipped.
					if (!(innerProduct != null)) {
						this.addCompany(anotherCompany);
					}
				}
			}
		}
	}
}
